package com.dalnorix.data.acquisition.beanInternal;

/**
 * Type tag of a batch: records of several kinds sent in one request to the batch report URL.
 */
public class Batch_SDKPrivate {
}
