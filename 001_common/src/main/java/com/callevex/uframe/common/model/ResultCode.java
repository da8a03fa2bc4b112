/*
 * Pairs each response status with an HTTP-style numeric code and a default message. JsonResult
 * uses OK, BAD_REQUEST and WARN messages whenever its message argument is empty.
 */
package com.callevex.uframe.common.model;

/**
 * 返回信息枚举
 */
public enum ResultCode {

	OK(200, "操作成功"), // 操作成功
	BAD_REQUEST(400, "请求出错"), // 请求错误
	ERROR(500, "内部错误"), // 服务器内部错误
	WARN(412, "警告"),// 存在风险
	UNAUTHORIZED(401, "未认证"), // 未认证
	FORBIDDEN(403, "权限不足,禁止访问"), // 权限不足
	NOT_FOUND(404, "请求未找到"); // 未找到
	
	private Integer code;
	
	private String message;

	public Integer code() {
		return code;
	}

	public String message() {
		return message;
	}

	ResultCode(Integer code, String message) {
		this.code = code;
		this.message = message;
	}
	
}
