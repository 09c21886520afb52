/*
 * operator_id and service_type are both strings, null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getListPay: the packages an operator sells.
 */
public class GetListPayInput {
    public String operator_id;
    public String service_type;
}
