/*
 * Checks for an app update through API n22_a_1, with N1AMain as its parent API, sending only the
 * function name. The reply's Version gives the version string, description, state, main and backup
 * download URLs, type and update time.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public class N22A1CheckUpdate extends APIParams<N22A1CheckUpdate.Response> {

	private String nns_func = "check_update";// 方法

	public N22A1CheckUpdate() {
		super();
	}

	@Override
	public String getApiName() {
		return "n22_a_1";
	}

	@Override
	protected Class<? extends APIParams> getParentApi() {
		return N1AMain.class;
	}

	/******************************************* defined response data structure *************************************************/

	public static class Response implements Serializable {
		public Version version;

		/******************************************* inner classes *************************************************/

		public static class Version implements Serializable {
			public String desc;
			public int state;
			public String url;
			/**
			 * A second download address kept alongside url.
			 */
			public String url_backup;
			public String ver;
			public String type;
			public String update_time;
		}
	}
}
