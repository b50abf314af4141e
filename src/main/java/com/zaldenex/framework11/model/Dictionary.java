/*
 * Wraps a DOM node whose dictionary layout puts each key element directly before its value
 * element, and answers lookups by key for nested dictionaries, arrays of dictionaries, arrays of
 * plain values, single values and the key list. The constructor settles mRoot on a "dict" element,
 * and every lookup starts from that root. The lookups keep their progress and results in instance
 * fields (mIsFound, mNode, mValue, mKeys), so each public method resets the fields it uses before
 * searching and reads them back afterwards. These fields are scratch state for one call at a time.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.StringArray;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Dictionary extends XmlModel
{

  /** Cast the model to the class IModel is supposed to represent.
    *
    * @param model The model to cast.
    * @return The underlying proper class or null for failure.
    */

  public static Dictionary cast(IModel model)
  {
     return (model instanceof Dictionary) ? (Dictionary)model : null;
  }

  public Dictionary(Node node)
  {
    super(node);
    mRoot = node;
    // A node passed in as whitespace text is replaced by its next sibling element. If the result
    // is not a "dict" element, the first descendant "dict" in document order becomes the root
    // instead.
    mRoot = adjustNodeBase(mRoot);
    if (!"dict".equals(mRoot.getNodeName()))
    {
      mRoot = ((Element)mRoot).getElementsByTagName("dict").item(0);
    }
  }

  /**
   * findNode searches the whole subtree depth-first, not only direct children, and leaves the
   * sibling after the matching key in mNode. The result is null when the key is absent or its
   * value is not a "dict" element.
   */
  public Dictionary getChild(String key)
  {
    // Resetting is required because findNode's child loop stops as soon as mIsFound is true, so a
    // flag left over from an earlier call would end the search at once.
    mIsFound = false;
    mNode = null;
    if (key != null) findNode(key, mRoot);
    Node node = adjustNodeBase(mNode);
    if (node == null || !("dict".equals(node.getNodeName())))
    {
      mNode = null;
    }
    return (mNode != null) ? new Dictionary(mNode) : null;
  }

  /**
   * Returns null when the key is missing or its value is not an "array" element. An array holding
   * no dict elements gives an empty array.
   */
  public Dictionary[] getChildArray(String key)
  {
    Dictionary[] result = null;
    mIsFound = false;
    mNode = null;
    if (key != null)
    {
      findNode(key, mRoot);
      if (mNode != null)
      {
        mNode = adjustNodeBase(mNode);
        if ("array".equals(mNode.getNodeName()))
        {
          // getElementsByTagName matches every descendant, so dicts nested inside the array's
          // dicts are included too. For example, two dicts where the first holds another dict give
          // three results.
          NodeList nodes = ((Element)mNode).getElementsByTagName("dict");
          if (nodes != null)
          {
            result = new Dictionary[nodes.getLength()];
            int i = 0;
            while(i < result.length)
            {
              result[i] = new Dictionary(nodes.item(i));
              ++i;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The element type is taken from the first element child of the array. For example, an array of
   * string elements collects the text of every descendant string element. An element with no text
   * child yields a null entry.
   */
  public String[] getValueArray(String key)
  {
    String[] values = null;
    mIsFound = false;
    mNode = null;
    if (key != null)
    {
      findNode(key, mRoot);
      if (mNode != null)
      {
        mNode = adjustNodeBase(mNode);
        if ("array".equals(mNode.getNodeName()))
        {
          String type = getDataType(mNode);
          NodeList nodes = ((Element)mNode).getElementsByTagName(type);
          values = new String[nodes.getLength()];
          int j = 0;
          int i = 0;
          while(i < nodes.getLength())
          {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
              values[j++] = getElementValue(n);
            }
            ++i;
          }
        }
      }
    }
    return values;
  }

  /**
   * Unlike getChild, this looks only among the root's direct children, so keys inside nested dicts
   * are not found.
   */
  public String getValue(String key)
  {
    mIsFound = false;
    mValue = null;
    if (key != null) findValue(key, mRoot.getChildNodes());
    return mValue;
  }

  /**
   * Collects the text of the direct "key" children in document order. The field is cleared
   * afterwards so the collector is not held between calls.
   */
  public String[] keys()
  {
    mKeys = new StringArray();
    findKeys(mRoot.getChildNodes());
    String[] keys = mKeys.array(false);
    mKeys = null;
    return keys;
  }

  /** Return the value of the first text child.
    *
    * @param node The node from which to get the data.
    * @return The value contained in the child, or null.
    */

  private String getElementValue(Node node)
  {
    String result = null;
    if (node != null && node != null && node.hasChildNodes())
    {
      NodeList nl = node.getChildNodes();
      // Only the first TEXT_NODE child counts. Text held in a CDATA section or placed after a
      // comment is not returned.
      for (int i = 0; i < nl.getLength(); ++i)
      {
        Node kid = nl.item(i);
        if (kid.getNodeType() == Node.TEXT_NODE)
        {
          result = kid.getNodeValue();
          break;
        }
      }
    }
    return result;
  }

  private void findKeys(NodeList nodes)
  {
    if (nodes != null)
    {
      int i = 0;
      while(i < nodes.getLength())
      {
        Node child = nodes.item(i);
        String name = child.getNodeName();
        if ("key".equals(name))
        {
          mKeys.add(getElementValue(child));
        }
        ++i;
      }
    }
  }

  /**
   * A linear scan of one level. After a key whose text equals the search key is seen, the next
   * child is treated as its value.
   */
  private void findValue(String key, NodeList nodes)
  {
    if (nodes != null)
    {
      int i = 0;
      boolean isFound = false;
      while(i < nodes.getLength())
      {
        Node child = nodes.item(i);
        if (isFound)
        {
          Node n;
          if (child.getNodeType() == Node.ELEMENT_NODE)
          {
            n = child;
          }
          else
          {
            // A non-element child between the key and its value, such as whitespace, is skipped by
            // moving one sibling forward.
            n = child.getNextSibling();
          }
          String s = n.getNodeName();
          // Boolean values are empty elements named "true" or "false", so the element name itself
          // is returned. Any other value returns its text; for example, an integer element holding
          // 5 gives "5".
          if ("false".equals(s) || "true".equals(s))
          {
            mValue = s;
          }
          else
          {
            mValue = getElementValue(n);
          }
          break;
        }
        else
        {
          String name = child.getNodeName();
          if ("key".equals(name))
          {
            if (key.equals(getElementValue(child)))
            {
              isFound = true;
            }
          }
        }
        ++i;
      }
    }
  }

  /**
   * The search is depth-first and pre-order, so the first matching key in document order wins. The
   * mIsFound check in the loop stops further searching at every recursion level.
   */
  private void findNode(String key, Node node)
  {
    String name = node.getNodeName();
    String value = getElementValue(node);
    if ("key".equals(name) && key.equals(value))
    {
      mIsFound = true;
      mNode = node.getNextSibling();
    }
    else
    {
      NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength() && !mIsFound; ++i)
      {
        Node child = children.item(i);
        if (child.getNodeType() == Node.ELEMENT_NODE)
        {
          findNode(key, child);
        }
      }
    }
  }

  /** Return the name of the first element child.
    *
    * @param node The node from which to get the data.
    * @return The name of the child element, or null.
    */

  private static String getDataType(Node node)
  {
    String result = null;
    if (node != null && node != null && node.hasChildNodes())
    {
      NodeList nl = node.getChildNodes();
      for (int i = 0; i < nl.getLength(); ++i)
      {
        Node kid = nl.item(i);
        if (kid.getNodeType() == Node.ELEMENT_NODE)
        {
          result = kid.getNodeName();
          break;
        }
      }
    }
    return result;
  }

  /**
   * Steps forward at most one sibling. A null node gives null.
   */
  private static Node adjustNodeBase(Node node)
  {
    Node result = null;
    if (node != null)
    {
      if (node.getNodeType() != Node.ELEMENT_NODE)
      {
        result = node.getNextSibling();
      }
      else
      {
        result = node;
      }
    }
    return result;
  }

  /**
   * Set by findNode once a match is made and checked in its loop to stop the recursion.
   */
  private boolean mIsFound;
  private StringArray mKeys;
  private Node mNode;
  private String mValue;
  /**
   * The dict element that every lookup starts from.
   */
  private Node mRoot;
}
