package com.opentable.models;

/**
 * The legacy web service's answer to a request that returns nothing but its outcome (the HTTP
 * status carries success or failure).
 */
public class BaseResult {
}
