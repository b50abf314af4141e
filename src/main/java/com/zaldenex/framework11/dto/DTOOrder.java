package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.model.Order;

/**
 * An easy wrapper for sending order information to the dub server.
 */
public class DTOOrder extends DTOJson {

	/**
	 * The order is the JsonModel whose toJson output becomes this DTO's body.
	 */
	public DTOOrder(String endpoint, Order order) {
		super(order);
	}


}
