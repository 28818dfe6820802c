package com.elnoren.facedetection.opencv;

/**
 * What a frame is checked for: the face itself, or the feature that one liveness step watches.
 */
public enum FaceDetectAction {
    Face, Eye, Mouth, LeftHead, RightHead
}
