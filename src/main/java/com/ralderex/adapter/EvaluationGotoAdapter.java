/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.ralderex.adapter;

public class EvaluationGotoAdapter {
}
