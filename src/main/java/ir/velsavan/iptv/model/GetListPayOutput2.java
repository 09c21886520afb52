/*
 * The packages sit one level down, under result; status is a plain string.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getListPay: the packages, inside result.
 */
public class GetListPayOutput2 {
    public GetListPayObject result;
    public String status;
}
