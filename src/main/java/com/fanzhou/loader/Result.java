package com.fanzhou.loader;

/**
 * A reply that none of the cloud-disk jobs reads.
 */
public class Result {
}
