// Stand-in for ksoap2's PropertyInfo (not served by any registry here): one named request
// parameter.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The type is dropped here, whereas ksoap2 uses it when serializing the value.
     */
    public void setType(Object type) {
    }
}
