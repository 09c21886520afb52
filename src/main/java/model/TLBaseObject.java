/*
 * Abstract TLObject subclass that adds no members of its own.
 */
package model;

import ir.velsavan.iptv.model.messenger.TLObject;

public abstract class TLBaseObject extends TLObject {
}
