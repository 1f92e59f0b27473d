package com.belvofen.fulcrum.exception;

/**
 * Thrown when an object cannot be serialized to JSON
 */
public class JSONParseException extends Exception
{
    /**
     * The message embeds the object's toString(); a null object shows as "null".
     */
    public JSONParseException(Object object)
    {
        super("could not parse to JSON: " + object);
    }
}
