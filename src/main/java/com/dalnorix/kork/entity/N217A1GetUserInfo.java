/*
 * Requests user information through API n217_a_1, with N1AMain as its parent API, sending only the
 * function name. The reply maps into Response: a result status plus the user's registration
 * details and a list of partner entries.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.util.List;

public final class N217A1GetUserInfo extends APIParams<N217A1GetUserInfo.Response> {

	private String nns_func = "scaaa_get_user_info";// 方法

	public N217A1GetUserInfo() {
		super();
		setTag(N217A1GetUserInfo.class.getSimpleName() + "/" + nns_func);
	}

	@Override
	public String getApiName() {
		return "n217_a_1";
	}

	@Override
	protected Class<? extends APIParams> getParentApi() {
		return N1AMain.class;
	}

	public static class Response {

		public UserBean user;
		public ResultBean result;

		public static class UserBean {

			public UserRegisterInfoBean user_register_info;
			/**
			 * A list, so one user can carry several partner entries, each with its own id, name
			 * and flags.
			 */
			public List<UserPartnerInfoBean> user_partner_info_list;

			public static class UserRegisterInfoBean {

				public String register_version;
				public String register_time;
			}

			public static class UserPartnerInfoBean {

				public String is_can_buy;
				public String relation_flag;
				public String name;
				public String id;
			}
		}

		public static class ResultBean {

			/**
			 * Same three-field status shape (state, sub_state, reason) as the other responses
			 * here.
			 */
			public int state;
			public int sub_state;
			public String reason;
		}

	}
}
