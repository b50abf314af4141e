package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.U;

import java.util.Enumeration;
import java.util.Hashtable;

public class Events extends JsonModel
{
  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static Events cast(IModel model)
  {
    return (model instanceof JsonModel) ? new Events((JsonModel)model) : null;
  }

  public Events(JsonModel model)
  {
    super(model);
  }

  public Events(Hashtable table)
  {
    super(table);
  }

  /** Return the list of item that are the children of the JSON Data object
    * which must be pulled from the "entries" element of Data.
    *
    * @return The array of child items.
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
        // The entries array is sorted in place by U.sort before it is wrapped.
        U.sort(array, Item.class);
        result = new Item[array.length];
        for (int i = 0; i < array.length; ++i)
        {
          // A JsonModel entry must be an Item, otherwise the cast throws. Entries of any other
          // type stay null in the result.
          if (array[i] instanceof JsonModel)
          {
            result[i] = (Item)array[i];
          }
          else if (array[i] instanceof Hashtable)
          {
            result[i] = new Item((Hashtable)array[i]);
          }
        }
      }
    }
    return result;
  }

  /** As a data model class for event data, this class extracts the data
    * elements from the JSON data.
    */

  public static class Item extends JsonModel
  {
    /**
     * Held only in memory, outside the data table, so these dates are not part of getData and are
     * not copied by clone.
     */
    private LongArray mRecurseDates;

    public Item(Hashtable table)
    {
      super(table);
    }

    public Item()
    {
      super(new Hashtable());
    }

    public String getUid()
    {
      return getString("UID");
    }

    public String getTimeZone()
    {
      return getString("TIMEZONE");
    }

    public String getDescription()
    {
      return getString("DESCRIPTION");
    }

    public long getDuration()
    {
      return getLong("DURATION");
    }

    public long getEndDate()
    {
      return getLong("DTEND");
    }

    public String getLocation()
    {
      return getString("LOCATION");
    }

    public long[] getRecurseDates()
    {
      return (mRecurseDates == null) ? null : mRecurseDates.array();
    }

    public void addRecurseDate(long recurseDate)
    {
      if (mRecurseDates == null)
      {
        mRecurseDates = new LongArray();
      }
      mRecurseDates.add(recurseDate);
    }

    public long getStartDate()
    {
      return getLong("DTSTART");
    }

    public String getSummary()
    {
      return getString("SUMMARY");
    }

    /** Append a rule to the list. This is used for editing the event data.
      *
      * @param rule The rule data to append
      */

    public void appendRule(String rule)
    {
      // Each rule is stored followed by a newline. Appending "A" and then "B" gives "A\nB\n".
      String rules = getString("RRULE");
      if (rules == null)
      {
        rules = rule;
      }
      else
      {
        rules += rule;
      }
      rules += '\n';
      set("RRULE", rules);
    }

    public String getRules()
    {
      return getString("RRULE");
    }

    /** Create a clone of the requested item.
      *
      * @param other The other to copy.
      * @return The new cloned object
      */

    public static synchronized Item clone(Item other)
    {
      Item result = null;
      if (other != null)
      {
        // Only the data table is copied. Every value in it must be a String, otherwise the cast
        // throws, and recurrence dates are not carried over.
        Hashtable o = other.getData();
        result = new Item();
        Enumeration keys = o.keys();
        while (keys.hasMoreElements())
        {
          String k = (String)keys.nextElement();
          result.set(k, (String)o.get(k));
        }
      }
      return result;
    }
  }
}
