/*
 * Materials bound to one template key; image lists show them all, and a plain image shows the
 * first.
 */
package com.ixtavio.mob.template.dynamic.sdk.material;

import java.util.List;

public class MaterialList {
    public final List<Material> materials;

    public MaterialList(List<Material> materials) {
        this.materials = materials;
    }
}
