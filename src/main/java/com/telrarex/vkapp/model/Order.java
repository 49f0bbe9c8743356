/*
 * Order record with an id, a type, and start and end times; saved stays false unless the setter or
 * the all-args constructor sets it.
 */
package com.telrarex.vkapp.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Order {
    private String orderId;
    private String orderType;
    private long startDate;
    private long endDate;
    private boolean saved = false;

}
