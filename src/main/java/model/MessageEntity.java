/*
 * Plain pair of public strings, both null until set.
 */
package model;

/**
 * The item a MessageMeta entry describes: a key and the value shown for it.
 */
public class MessageEntity {
    public String key;
    public String value;
}
