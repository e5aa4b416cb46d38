/*
 * Rating levels in declaration order from worst to best, after UNKNOWN.
 */
package pl.rendator.rfcore.parse;

public enum Rating {
  UNKNOWN,
  VERY_BAD,
  BAD,
  AVERAGE,
  GOOD,
  VERY_GOOD
}
