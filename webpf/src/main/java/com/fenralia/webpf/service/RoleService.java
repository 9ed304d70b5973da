/*
 * Returns every stored role through the inherited findAll.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.Role;

import java.util.List;

public class RoleService extends AbstractService<Role> {

	public List<Role> getAll() {
		return this.findAll();
	}

}
