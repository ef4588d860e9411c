package eu.nortetor.sms.converters;

import eu.nortetor.db.model.Order;

/**
 * Interface to SMS converter for order sms
 */
public interface IOrderSms {

    Order convertToOrder(String message);
}
