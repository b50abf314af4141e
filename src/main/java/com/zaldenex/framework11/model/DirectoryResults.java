package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Profile search results read from the "directoryResultsList" array.
 */
public class DirectoryResults extends JsonModel
{
  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static DirectoryResults cast(IModel model)
  {
    return (model instanceof JsonModel) ? new DirectoryResults((JsonModel)model) : null;
  }

  public DirectoryResults(JsonModel model)
  {
    super(model);
  }

  public Item[] getChildren()
  {
    Item[] result = new Item[0];
    Hashtable ht = getData();
    if (ht != null)
    {
      Object[] array = getArray("directoryResultsList");
      // The list key may arrive in either case, so the lower-case spelling is tried first and the
      // capitalised one is the fallback.
      if (array == null) array = getArray("DirectoryResultsList");
      if (array != null)
      {
        result = new Item[array.length];
        for (int i = 0; i < array.length; ++i)
        {
          // Each element must be a Hashtable, otherwise the cast throws.
          result[i] = new Item((Hashtable)array[i]);
        }
      }
    }
    return result;
  }

  /** As a data model class for profile data, this class extracts the
    * data elements from the JSON data.
    */

  public static class Item extends CommonItems.CustomerIds
  {
    public Item(Hashtable table)
    {
      super(table);
    }

    public String getAddress()
    {
      return getString("address");
    }

    public String getEmployerName()
    {
      return getString("employerName");
    }

    public String getImageUrl()
    {
      return getString("imageURL");
    }

    public boolean isMember()
    {
      return getBoolean("isMember");
    }

    public String getLastName()
    {
      // Name fields are also looked up with a capitalised key when the lower-case one is absent.
      String result = getString("lastName");
      if (result == null) result = getString("LastName");
      return result;
    }

    public String getFirstName()
    {
      String result = getString("firstName");
      if (result == null) result = getString("FirstName");
      return result;
    }

    public String getPreferredName()
    {
      String result = getString("preferredName");
      if (result == null) result = getString("PreferredName");
      return result;
    }

    public String getUserName()
    {
      String result = getString("userName");
      if (result == null) result = getString("UserName");
      return result;
    }

    public String getType()
    {
      return getString("type");
    }
  }
}
