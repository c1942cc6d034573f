package com.ixtavio.mobad.core;

/**
 * The ad a template is rendered for.
 */
public interface IAdData {
}
