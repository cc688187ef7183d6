package com.lordarex.sdk.model.faq;

/**
 * A recharge question of the customer-service FAQ; content is HTML.
 */
public class RechargeFaqItem extends FaqItem {
}
