package com.lordarex.sdk.model.faq;

/**
 * A real-name question of the customer-service FAQ; content is HTML.
 */
public class RealNameFaqItem extends FaqItem {
}
