/*
 * Presents exhibitor JSON either as a list, read from "ExhibitorList" or else from "results", or
 * as a single object under "exhibitor". Each entry is wrapped as an Item whose getters read named
 * fields. For the two name fields, each getter falls back to the other when its own is missing.
 * The products, contacts and booths views are built by passing the item itself to the cast methods
 * of those models.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Exhibitors extends JsonModel
{
  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static Exhibitors cast(IModel model)
  {
    return (model instanceof JsonModel) ? new Exhibitors((JsonModel)model) : null;
  }

  public Exhibitors(JsonModel model)
  {
    super(model);
  }

  public Item[] getChildren()
  {
    Item[] result = new Item[0];
    Hashtable ht = getData();
    if (ht != null)
    {
      Object[] array = getArray("ExhibitorList");
      // "results" is read only when "ExhibitorList" is missing.
      if (array == null) array = getArray("results");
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
   * Never returns null. When there is no data or no "exhibitor" field, the result is an Item built
   * over a null table.
   */
  public Item getChild()
  {
    Item result = new Item(null);
    Hashtable ht = getData();
    if (ht != null)
    {
      Object o = get("exhibitor");
      if (o != null)
      {
        result = new Item((Hashtable)o);
      }
    }
    return result;
  }

  /** As a data model class for exhibitor data, this class extracts the
    * data elements from the JSON data.
    */

  public static class Item extends CommonItems.CustomerIds
  {
    public Item(Hashtable table)
    {
      super(table);
    }

    public String getId()
    {
      return getString("id");
    }

    public String getDescription()
    {
      return getString("description");
    }

    public String getUrl()
    {
      return getString("url");
    }

    public String getCategory()
    {
      return getString("category");
    }

    public String getBoothId()
    {
      return getString("boothid");
    }

    public String getBoothNos()
    {
      return getString("boothNos");
    }

    /**
     * Prefers "exhibitorName" and falls back to "name", the reverse order of getName.
     */
    public String getExhibitorName()
    {
      String result = getString("exhibitorName");
      if (result == null) result = getString("name");
      return result;
    }

    public String getExhibitionId()
    {
      return getString("exhibitionId");
    }

    public String getExhibitionProductCode()
    {
      return getString("exhibitionProductCode");
    }

    public String getExhibitionParentCode()
    {
      return getString("exhibitionParentCode");
    }

    public String getName()
    {
      String result = getString("name");
      if (result == null) result = getString("exhibitorName");
      return result;
    }

    /**
     * Passes this item itself, not a nested field, to Products.cast. getContacts and getBooths do
     * the same with their own models.
     */
    public Products getProducts()
    {
      return Products.cast(this);
    }

    public Contacts getContacts()
    {
      return Contacts.cast(this);
    }

    public Booths getBooths()
    {
      return Booths.cast(this);
    }
  }
}
