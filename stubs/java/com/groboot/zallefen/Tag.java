/*
 * Stand-in for the push SDK's tag: a name and a value that the push service would keep.
 */
package com.groboot.zallefen;

public class Tag {
    public Tag(String name, Object value) {
    }
}
