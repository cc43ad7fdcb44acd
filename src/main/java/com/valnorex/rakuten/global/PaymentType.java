package com.valnorex.rakuten.global;

/**
 * How a play is paid: with points (PayRequest pay_method 1) or with a play ticket (pay_method 2).
 */
public enum PaymentType {
    point,
    ticket
}
