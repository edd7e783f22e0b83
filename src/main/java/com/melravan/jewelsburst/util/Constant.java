package com.melravan.jewelsburst.util;

/**
 * The interface that Game implements; it holds no members yet.
 */
public interface Constant {
}
