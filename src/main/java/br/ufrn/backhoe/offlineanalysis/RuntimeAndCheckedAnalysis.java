/*
 * Declares an empty public class with no fields or methods here.
 */
package br.ufrn.backhoe.offlineanalysis;

public class RuntimeAndCheckedAnalysis {
}
