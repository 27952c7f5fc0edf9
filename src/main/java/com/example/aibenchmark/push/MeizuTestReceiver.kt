/*
 * Declares an empty class with no members, state or behavior.
 */
package com.example.aibenchmark.push

class MeizuTestReceiver
