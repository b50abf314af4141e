/*
 * Presents directory search results whose "entries" array holds one table per contact, each
 * wrapped as an Item whose getters read vCard-style property keys such as N, FN, TEL, EMAIL and
 * ADR. Multi-valued properties come back as tables keyed by full property names that may carry
 * ';'-separated parameters after the name. The static format methods turn each such table into
 * JSON text with JSONStringer and wrap it in a Phones, Emails, Urls or Addresses model. Parameters
 * choose each entry's type label through validateVcardType. JSONException is logged through Util.e
 * and building continues with the next entry.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.util.U;
import com.org.json.me.JSONException;
import com.org.json.me.JSONStringer;

import java.util.Enumeration;
import java.util.Hashtable;

public class Directory extends JsonModel
{
  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static Directory cast(IModel model)
  {
    // Any JsonModel is accepted and re-wrapped, so the result is null only when the model is not a
    // JsonModel.
    return (model instanceof JsonModel) ? new Directory((JsonModel)model) : null;
  }

  public Directory(JsonModel model)
  {
    super(model);
  }

  /**
   * Returns an empty array, never null, when there is no data or no "entries" array. Each entry
   * must be a Hashtable, or the cast throws ClassCastException.
   */
  public Item[] getChildren()
  {
    Item[] result = new Item[0];
    Hashtable ht = getData();
    if (ht != null)
    {
      Object[] array = getArray("entries");
      if (array != null)
      {
        result = new Item[array.length];
        for (int i = 0; i < array.length; ++i)
        {
          result[i] = new Item((Hashtable)array[i]);
        }
      }
    }
    return result;
  }

  /** Strip a field to remove multiple superfluous troublesome semicolons.
    *
    * @param value The value to cleanup.
    * @return The original value less beginning and ending semicolons.
    */

  private static String cleanup(String value)
  {
    String result = value;
    if (result != null)
    {
      // Whitespace is trimmed before the loops strip leading and trailing semicolons; inner
      // semicolons stay. For example, " ;;Smith;John;; " becomes "Smith;John" before unescaping.
      result = result.trim();
      while(result.length() > 0 && result.charAt(0) == ';') result = result.substring(1);
      while(result.length() > 0 && result.charAt(result.length() - 1) == ';') result = result.substring(0, result.length() - 1);
      result = U.unescape(result);
    }
    return result;
  }

  /** Convert search result data to JSON phones.
    *
    * @param ht The Hashtable to convert
    * @return The Phones object containing JSONStringer
    */

  private static Phones formatPhones(Hashtable ht)
  {
    Phones result = null;
    if (ht != null)
    {
      JSONStringer json = new JSONStringer();
      try
      {
        // Opens {"phoneNumbers":[ before any entry is added. The endArray and endObject calls at
        // the end close it.
        json.object().key("phoneNumbers").array();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements())
      {
        String k = (String)keys.nextElement();
        String v = (String)ht.get(k);
        try
        {
          // A key with no parameters, such as plain "TEL", gets the type "OTHER".
          if (k.indexOf(';') < 0)
          {
            json.object().key("type").value("OTHER").key("value").value(v).endObject();
          }
          else
          {
            // Element 0 is the property name itself, so the loop below starts at index 1.
            String[] sa = U.split(k, ';');
            if (sa.length > 1)
            {
              String validateType = "phone";
              for (int i = 1; i < sa.length; i++)
              {
                if (sa[i].indexOf("ENCODING") < 0)
                {
                  // "TYPE=work" is reduced to "work". A bare parameter such as "cell" is kept
                  // whole, and "TYPE=" with nothing after '=' is left unchanged.
                  int b = sa[i].indexOf('=');
                  if (b > 0 && b < (sa[i].length() - 1))
                  {
                    sa[i] = sa[i].substring(b + 1);
                  }
                  String type = sa[i];
                  // Each recognised parameter replaces the previous one, so the last recognised
                  // one wins. For example, TEL;TYPE=home;TYPE=cell gives "cell", while TEL;PREF
                  // keeps the default "phone".
                  validateType = validateVcardType(type, validateType);
                }
              }
              json.object().key("type").value(validateType).key("value").value(v).endObject();
            }
          }
        }
        catch(JSONException je)
        {
          Util.e(je.getMessage());
        }
      }
      try
      {
        json.endArray().endObject();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      // Entry order follows Hashtable key enumeration, which has no defined order.
      result = new Phones(new JsonModel(json.toString()));
    }
    return result;
  }

  /** Convert search result data to JSON emails.
    *
    * @param ht The Hashtable to convert
    * @return The Emails object containing JSONStringer
    */

  private static Emails formatEmails(Hashtable ht)
  {
    Emails result = null;
    if (ht != null)
    {
      JSONStringer json = new JSONStringer();
      try
      {
        // Parses keys exactly as formatPhones does, but fills the "emails" list and uses "email"
        // as the default type.
        json.object().key("emails").array();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements())
      {
        String k = (String)keys.nextElement();
        String v = (String)ht.get(k);
        try
        {
          if (k.indexOf(';') < 0)
          {
            json.object().key("type").value("OTHER").key("value").value(v).endObject();
          }
          else
          {
            String[] sa = U.split(k, ';');
            if (sa.length > 1)
            {
              String validateType = "email";
              for (int i = 1; i < sa.length; i++)
              {
                if (sa[i].indexOf("ENCODING") < 0)
                {
                  int b = sa[i].indexOf('=');
                  if (b > 0 && b < (sa[i].length() - 1))
                  {
                    sa[i] = sa[i].substring(b + 1);
                  }
                  String type = sa[i];
                  validateType = validateVcardType(type, validateType);
                }
              }
              json.object().key("type").value(validateType).key("value").value(v).endObject();
            }
          }
        }
        catch(JSONException je)
        {
          Util.e(je.getMessage());
        }
      }
      try
      {
        json.endArray().endObject();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      result = new Emails(new JsonModel(json.toString()));
    }
    return result;
  }

  /** Convert search result data to JSON urls.
    *
    * @param ht The Hashtable to convert
    * @return The Urls object containing JSONStringer
    */

  private static Urls formatUrls(Hashtable ht)
  {
    Urls result = null;
    if (ht != null)
    {
      JSONStringer json = new JSONStringer();
      try
      {
        // Parses keys exactly as formatPhones does, but fills the "urls" list and uses "url" as
        // the default type.
        json.object().key("urls").array();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements())
      {
        String k = (String)keys.nextElement();
        String v = (String)ht.get(k);
        try
        {
          if (k.indexOf(';') < 0)
          {
            json.object().key("type").value("OTHER").key("value").value(v).endObject();
          }
          else
          {
            String[] sa = U.split(k, ';');
            if (sa.length > 1)
            {
              String validateType = "url";
              for (int i = 1; i < sa.length; i++)
              {
                if (sa[i].indexOf("ENCODING") < 0)
                {
                  int b = sa[i].indexOf('=');
                  if (b > 0 && b < (sa[i].length() - 1))
                  {
                    sa[i] = sa[i].substring(b + 1);
                  }
                  String type = sa[i];
                  validateType = validateVcardType(type, validateType);
                }
              }
              json.object().key("type").value(validateType).key("value").value(v).endObject();
            }
          }
        }
        catch(JSONException je)
        {
          Util.e(je.getMessage());
        }
      }
      try
      {
        json.endArray().endObject();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      result = new Urls(new JsonModel(json.toString()));
    }
    return result;
  }

  /**
   * The match ignores case but returns the type as written. For example, "CELL" comes back as
   * "CELL", while "voice" returns defaultValue.
   */
  private static String validateVcardType(String type, String defaultValue)
  {
    String[] types = { "work", "home", "cell", "fax", "pager" };
    for (int i = 0; i < types.length; ++i)
    {
      if (type.equalsIgnoreCase(types[i])) return type;
    }
    return defaultValue;
  }

  /** Convert search result data to JSON addresses.
    *
    * @param ht The Hashtable to convert
    * @return The Addresses object containing JSONStringer
    */

  private static Addresses formatAddresses(Hashtable ht)
  {
    Addresses result = null;
    if (ht != null)
    {
      JSONStringer json = new JSONStringer();
      try
      {
        json.object().key("addresses").array();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements())
      {
        String k = (String)keys.nextElement();
        // The value is split on ';' into address components, which doAddressFields maps to named
        // fields.
        String[] v = U.split((String)ht.get(k), ';');
        try
        {
          // The object is opened before the branch and closed after it. A key whose split yields
          // only one part still produces an object, with no type and no fields.
          json.object();
          if (k.indexOf(';') < 0)
          {
            json.key("type").value("OTHER");
            doAddressFields(json, v);
          }
          else
          {
            String[] sa = U.split(k, ';');
            if (sa.length > 1)
            {
              String validateType = "address";
              for (int i = 1; i < sa.length; i++)
              {
                if (sa[i].indexOf("ENCODING") < 0)
                {
                  int b = sa[i].indexOf('=');
                  if (b > 0 && b < (sa[i].length() - 1))
                  {
                    sa[i] = sa[i].substring(b + 1);
                  }
                  String type = sa[i];
                  validateType = validateVcardType(type, validateType);
                }
              }
              json.key("type").value(validateType);
              doAddressFields(json, v);
            }
          }
          json.endObject();
        }
        catch(JSONException je)
        {
          Util.e(je.getMessage());
        }
      }
      try
      {
        json.endArray().endObject();
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      result = new Addresses(new JsonModel(json.toString()));
    }
    return result;
  }

  /**
   * With fewer than 7 parts, all parts, empty ones included, are joined with single spaces into
   * streetAddress. For example, "1 Main St;;Springfield" gives "1 Main St  Springfield" with two
   * spaces. With 7 or more parts, positions 0 to 6 map in order to address1, address2, address3,
   * locality, region, postalCode and country. Empty parts are omitted, and parts after index 6 are
   * ignored.
   */
  private static void doAddressFields(JSONStringer json, String[] v)
  {
    if (v.length < 7)
    {
      StringBuffer sb = new StringBuffer(v[0]);
      for (int i = 1; i < v.length; i++) sb.append(' ').append(v[i]);
      try
      {
        json.key("streetAddress").value(sb.toString());
      }
      catch(JSONException je)
      {
        Util.e(je.getMessage());
      }
      return;
    }
    try
    {
      if (v[0].length() > 0) json.key("address1").value(v[0]);
      if (v[1].length() > 0) json.key("address2").value(v[1]);
      if (v[2].length() > 0) json.key("address3").value(v[2]);
      if (v[3].length() > 0) json.key("locality").value(v[3]);
      if (v[4].length() > 0) json.key("region").value(v[4]);
      if (v[5].length() > 0) json.key("postalCode").value(v[5]);
      if (v[6].length() > 0) json.key("country").value(v[6]);
    }
    catch(JSONException je)
    {
      Util.e(je.getMessage());
    }
  }

  /** As a data model class for directory entry data, this class extracts
    * the data elements from the JSON data.
    */

  public static class Item extends JsonModel
  {
    public Item(Hashtable table)
    {
      super(table);
    }

    /**
     * The text fields go through cleanup to remove semicolons at either end and to unescape the
     * rest.
     */
    public String getName()
    {
      return cleanup(getString("N"));
    }

    public String getFormattedName()
    {
      return cleanup(getString("FN"));
    }

    public String getNote()
    {
      return cleanup(getString("NOTE"));
    }

    public String getOrg()
    {
      return cleanup(getString("ORG"));
    }

    /**
     * Returns the raw value of the first key starting with "URL" in enumeration order, without
     * cleanup. getUrls returns every matching entry.
     */
    public String getUrl()
    {
      return findOne("URL");
    }

    public Urls getUrls()
    {
      return formatUrls(searchKey("URL"));
    }

    /**
     * Returned as stored, without cleanup.
     */
    public String getGeo()
    {
      return getString("GEO");
    }

    public String getCategory()
    {
      return cleanup(getString("CATEGORIES"));
    }

    public String getRole()
    {
      return cleanup(getString("ROLE"));
    }

    public Phones getPhones()
    {
      return formatPhones(searchKey("TEL"));
    }

    public Emails getEmails()
    {
      return formatEmails(searchKey("EMAIL"));
    }

    /**
     * Returns the matching table as is, without conversion to JSON.
     */
    public Hashtable getLabels()
    {
      return searchKey("LABEL");
    }

    public Addresses getAddresses()
    {
      return formatAddresses(searchKey("ADR"));
    }

    /**
     * Matches by prefix, so "URL;TYPE=work" matches "URL". Returns null when no key starts with
     * the prefix.
     */
    private String findOne(String prefix)
    {
      String result = null;
      Hashtable ht = getData();
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements())
      {
        String k = (String)keys.nextElement();
        if (k.startsWith(prefix))
        {
          result = (String)ht.get(k);
          break;
        }
      }
      return result;
    }
  }
}
