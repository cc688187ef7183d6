package com.lordarex.sdk.model.faq;

/**
 * A login question of the customer-service FAQ; content is HTML.
 */
public class LoginFaqItem extends FaqItem {
}
