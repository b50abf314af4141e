/*
 * Marks a DOM node as an IModel; the constructor keeps nothing from the node.
 */
package com.zaldenex.framework11.model;

import org.w3c.dom.Node;

public class XmlModel implements IModel {
    public XmlModel(Node node) {
    }
}
