package com.elravo.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that is the tag of a view in an ad template.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IViewTag {
}
