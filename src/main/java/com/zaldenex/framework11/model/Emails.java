package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Emails extends JsonModel
{
  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static Emails cast(IModel model)
  {
    // Any JsonModel is wrapped, not just an existing Emails.
    return (model instanceof JsonModel) ? new Emails((JsonModel)model) : null;
  }

  public Emails(JsonModel model)
  {
    super(model);
  }

  public Emails(String json)
  {
    super(json);
  }

  public Emails()
  {
    // Starts with an empty table, so items can be added from nothing.
    super(new Hashtable());
  }

  public Item[] getChildren()
  {
    Item[] result = new Item[0];
    Hashtable ht = getData();
    if (ht != null)
    {
      Object[] array = getArray("emails");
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

  public void addItem(Item item)
  {
    if (item != null)
    {
      // Appends the item's own data table to the "emails" array. A null item is ignored.
      addToArray("emails", item.getData());
    }
  }

  public static class Item extends CommonItems.TypeValue
  {
    public Item(Hashtable table)
    {
      super(table);
    }

    public Item()
    {
      super(new Hashtable());
    }
  }
}
