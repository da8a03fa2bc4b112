package com.callevex.uframe.common.model;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.function.Supplier;

@ApiModel(value = "JsonResult")
/**
 * 统一响应返回类
 * 使用静态方法创建返回值对象
 * 成功: ok(String message)
 * 错误: error(String message)
 * 警告: warn(String message)，状态码为 412，表示操作存在风险
 */
public class JsonResult<T> implements Serializable {

	/**
	 * 定义JsonResult,且请求成功,参考 ResultCode
	 *
	 * @return 自动填充的jsonResult
	 */
	public static JsonResult ok() {
		return ok("");
	}

	/**
	 * 定义JsonResult,返回给前端的信息,参考 msg 字段配置
	 * 请求成功
	 *
	 * @return 自动填充的jsonResult
	 */
	public static JsonResult ok(String message) {
		JsonResult result = new JsonResult();
		result.setSuccess(true);
		// Null or empty message falls back to 操作成功. Code keeps its initial 200.
		result.setMsg(StrUtil.emptyToDefault(message, ResultCode.OK.message()));
		return result;
	}
	
	/**
	 * 定义JsonResult,且请求失败
	 *
	 * @return 自动填充的jsonResult
	 */
	public static JsonResult error() {
		return error("");
	}
	/**
	 * 定义JsonResult,返回给前端的信息,参考 msg 字段配置,
	 * 请求失败,参考 ResultCode
	 *
	 *
	 * @return 自动填充的jsonResult
	 */
	public static JsonResult error(String message) {
		JsonResult result = new JsonResult<>();
		result.setSuccess(false);
		// Only success and msg change here; code stays 200 unless set, so clients should test
		// success, not code.
		result.setMsg(StrUtil.emptyToDefault(message, ResultCode.BAD_REQUEST.message()));
		return result;
	}
	
	/**
	 * 定义JsonResult,请求失败,参考 ResultCode
	 * 其状态码为412,表示存在风险
	 *
	 * @return 自动填充的jsonResult
	 */
	public static JsonResult warn() {
		return warn("");
	}
	/**
	 * 定义JsonResult,返回给前端的信息,参考 msg 字段配置
	 * 其状态码为412,表示存在风险
	 * @return 自动填充的jsonResult
	 */
	public static JsonResult warn(String message) {
		JsonResult result = new JsonResult<>();
		result.setMsg(StrUtil.emptyToDefault(message, ResultCode.WARN.message()));
		// Code 412 is what isWarn checks, so a warning is told apart from an error only by this
		// code.
		result.setCode(ResultCode.WARN.code());
		result.setSuccess(false);
		return result;
	}

	/**
	 * 添加返回消息
	 *
	 * @param message 消息
	 * @return 返回值
	 */
	public JsonResult message(String message) {
		// Replaces msg only; code and success are unchanged.
		this.msg = message;
		return this;
	}
	
	/**
	 * 添加返回数据
	 *
	 * @param data 数据
	 * @return 返回值
	 */
	public JsonResult data(T data) {
		this.data = data;
		return this;
	}

	/**
	 * Overwrites msg with the enum text as well, so call message() after this to keep custom text.
	 */
	public JsonResult code(ResultCode code){
		this.code = code.code();
		this.msg = code.message();
		return this;
	}

	
	/**
	 * 请求成功时执行逻辑
	 *
	 * @param supplier 执行内容
	 * @return 返回值
	 */
	public JsonResult successThen(Supplier<JsonResult> supplier) {
		// success is a Boolean; after setSuccess(null), unboxing here throws NullPointerException.
		if (this.success) {
			return supplier.get();
		}
		return this;
	}

	/**
	 * 请求失败时执行逻辑
	 *
	 * @param supplier 执行内容
	 * @return 返回值
	 */
	public JsonResult errorThen(Supplier<JsonResult> supplier) {
		if (!success) {
			return supplier.get();
		}
		return this;
	}
	
	/**
	 * @return 是否是警告信息,用来在界面确认
	 */
    public boolean isWarn(){
        // equals on the boxed Integer, so a null code gives false.
        return ResultCode.WARN.code().equals(code);
    }
	/**
	 * 请求状态
	 */
	@ApiModelProperty(value = "成功标识", notes = "true表示成功,false表示请求失败", position = 1)
	private Boolean success = true;
	
	/**
	 * 状态码
	 */
	@ApiModelProperty(value = "状态码", position = 2)
	private Integer code = ResultCode.OK.code();
	
	/**
	 * 提示信息
	 */
	@ApiModelProperty(value = "返回消息", position = 3)
	private String msg;
	
	/**
	 * 返回数据
	 */
	@ApiModelProperty(value = "返回数据", notes = "没有数据则不会返回该属性", position = 4)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private T data;
	
	/**
	 * Private, so instances come only from ok, error and warn.
	 */
	private JsonResult() {
		
	}

	public JsonResult<T> setSuccess(Boolean success) {
		this.success = success;
		return this;
	}

	public JsonResult<T> setCode(Integer code) {
		this.code = code;
		return this;
	}

	public JsonResult<T> setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public JsonResult<T> setData(T data) {
		this.data = data;
		return this;

	}

	public Boolean getSuccess() {
		return success;
	}

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

}
