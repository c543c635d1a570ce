/*
 * STAND-IN for the billing service's purchase details type (see c_2). The stand-in never completes
 * a purchase, so it never makes one.
 */
package c.b.a.a.a;

public class h {
}
