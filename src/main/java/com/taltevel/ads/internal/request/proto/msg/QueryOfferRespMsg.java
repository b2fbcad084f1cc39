package com.taltevel.ads.internal.request.proto.msg;

/**
 * The answer to an offer query; its fields are read by number with get.
 */
public final class QueryOfferRespMsg extends FieldMessage {
}
