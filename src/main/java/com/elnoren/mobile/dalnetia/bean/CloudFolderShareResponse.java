package com.elnoren.mobile.dalnetia.bean;

/**
 * A reply that none of the cloud-disk jobs reads.
 */
public class CloudFolderShareResponse {
}
