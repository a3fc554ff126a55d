/*
 * Thrown when a converter's output buffer lacks room for the next char's bytes.
 */
package ORG.fenrotra.LocalCharConverter;

import java.io.CharConversionException;

public class ConversionBufferFullException extends CharConversionException
{
  public ConversionBufferFullException() {}
  public ConversionBufferFullException( String msg )
  {
    super(msg);
  }
}
