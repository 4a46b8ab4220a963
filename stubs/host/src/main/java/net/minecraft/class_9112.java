// Stand-in for Minecraft's CookieStorage (class_9112): no cookies are kept here.
package net.minecraft;

public class class_9112 {
}
