package com.lordarex.sdk.model.faq;

/**
 * A gift bag question of the customer-service FAQ; content is HTML.
 */
public class GiftFaqItem extends FaqItem {
}
