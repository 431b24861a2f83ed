/*
 * Converts Date fields for XStream, either as text in a fixed pattern, formatted and parsed in UTC
 * with the US locale, or as epoch milliseconds when built in timestamp mode.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class xStreamDateConverter implements Converter
{
  private SimpleDateFormat formatter;
  private boolean unixTimestamp;
  private int trimLength;

  public xStreamDateConverter()
  {
    this("dd/MM/yyyy HH:mm:ss");
  }

  public xStreamDateConverter(String format)
  {
    formatter = new SimpleDateFormat(format, Locale.US);
    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    unixTimestamp = false;
    // Inputs longer than the pattern are cut to its length before parsing; for example, anything
    // after the 19 characters of the default pattern is dropped.
    trimLength = format.length();
  }
  /**
   * Uses the default pattern; passing true switches both directions to millisecond numbers.
   */
  public xStreamDateConverter(boolean unixTimestamp)
  {
    this();
    this.unixTimestamp = unixTimestamp;
  }
  public boolean canConvert(Class type)
  {
    return Date.class.isAssignableFrom(type);
  }

  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    Date date = (Date) source;
    if (unixTimestamp) { writer.setValue(Long.toString(date.getTime())); }
    else writer.setValue(formatter.format(date));
  }
  /**
   * Only ParseException is wrapped as ConversionException; a non-numeric value in timestamp mode
   * raises NumberFormatException unchanged.
   */
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
	  Object ret = null;
	  try
	  {
		  if (unixTimestamp) { ret = new Date(Long.parseLong(reader.getValue())); }
		  else 
		  {
		      String tmp = reader.getValue();
		      if (tmp.length() > trimLength) { tmp = tmp.substring(0, trimLength); }
			  ret = formatter.parse(tmp);
		  }
	  }
	  catch (ParseException pe)  { throw new ConversionException(pe.getMessage(), pe); }
	  return ret;
  }
}
