package com.zaldenex.framework11.model;

import java.util.Hashtable;

/** The Employees class holds data exactly like directory results; its
  * items are directory result items read from the "directoryResultsList"
  * element.
  */

public class Employees extends JsonModel
{
  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static Employees cast(IModel model)
  {
    return (model instanceof JsonModel) ? new Employees((JsonModel)model) : null;
  }

  public Employees(JsonModel model)
  {
    super(model);
  }

  public Item[] getChildren()
  {
    Item[] result = new Item[0];
    Hashtable ht = getData();
    if (ht != null)
    {
      // Unlike DirectoryResults, only the lower-case list key is read here.
      Object[] array = getArray("directoryResultsList");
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

  /**
   * Inherits all getters from DirectoryResults.Item, including the capitalised-key fallbacks.
   */
  public static class Item extends DirectoryResults.Item
  {
    public Item(Hashtable table)
    {
      super(table);
    }
  }
}
