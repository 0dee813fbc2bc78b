/*
 * Declares an empty public class with no fields or methods.
 */
package br.ufrn.backhoe.repminer.utils;

public class McCabeVisitor_14 {
}
