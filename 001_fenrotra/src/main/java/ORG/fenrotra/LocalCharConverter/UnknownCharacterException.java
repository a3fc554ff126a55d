package ORG.fenrotra.LocalCharConverter;

import java.io.CharConversionException;

/**
 * Thrown when a converter meets a character or code that none of its tables maps.
 */
public class UnknownCharacterException extends CharConversionException
{
  public UnknownCharacterException() {}
  public UnknownCharacterException( String msg )
  {
    super(msg);
  }
}
