/*
 * Empty class with no members or behavior defined here.
 */
package io.flutter.plugins;

public class JPushService  {
}
