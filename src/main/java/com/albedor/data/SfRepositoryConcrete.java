/*
 * Instantiable repository built from an explicit entity class and data source.
 */
package com.albedor.data;

public class SfRepositoryConcrete extends SfRepository {

	public SfRepositoryConcrete(Class<? extends SfEntity> e, String ds) {
		super(e, ds);
	}

}
