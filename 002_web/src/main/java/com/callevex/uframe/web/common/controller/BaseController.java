/*
 * Base class for MVC controllers, with helpers for views, the logged-in user, flattened request
 * parameters, and file or image output. It also declares exception handlers. Because the
 * @ExceptionHandler methods live here, every subclass controller turns BizException and validation
 * failures into JsonResult error bodies. Both file helpers build attachment responses from the
 * shared header method. renderImage instead writes straight to the servlet response bound to the
 * current thread.
 */
package com.callevex.uframe.web.common.controller;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.common.util.SecurityUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

/**
 * 控制器基类：视图、当前用户、请求参数、文件输出，以及业务异常和校验失败的统一应答
 */
public class BaseController {
    /**
     * 返回视图
     *
     * @param viewName 视图名，如"base/baseUser.html"
     * @return 视图
     */
    protected ModelAndView view(String viewName) {
        return new ModelAndView(viewName);
    }

    /**
     * 返回带数据的视图
     *
     * @param viewName 视图名
     * @param model 视图数据
     * @return 视图
     */
    protected ModelAndView view(String viewName, Map<String, ?> model) {
        return new ModelAndView(viewName, model);
    }

    /**
     * 当前登录用户
     *
     * @return 登录用户，未登录时为null
     */
    protected LoginUser loginUser() {
        return SecurityUtil.getLoginUser();
    }

    /**
     * 当前请求的全部参数，多值参数以逗号连接
     *
     * @return 参数名到参数值的映射
     */
    protected Map<String, Object> getParamsMap() {
        Map<String, Object> params = new HashMap<>();
        HttpServletRequest request = HttpUtil.getRequest();
        // Outside a request thread, such as a scheduled job, this returns an empty map, not null.
        if (request == null) {
            return params;
        }
        // Multi-valued parameters collapse into one string: ?id=1&tag=a&tag=b gives id=1 and
        // tag=a,b.
        request.getParameterMap().forEach((name, values) -> params.put(name, String.join(",", values)));
        return params;
    }

    /**
     * 以附件形式下载流
     *
     * @param stream 文件流
     * @param fileName 下载文件名
     * @param size 文件大小（字节）
     * @return 下载应答
     */
    protected ResponseEntity<InputStreamResource> renderFile(InputStream stream, String fileName, long size) {
        // size becomes the Content-Length header, so it must equal the number of bytes the stream
        // yields. Spring reads the stream while writing the body, after this method has returned.
        return ResponseEntity.ok()
                .headers(attachmentHeaders(fileName))
                .contentLength(size)
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(new InputStreamResource(stream));
    }

    /**
     * 以附件形式下载文件
     *
     * @param file 文件
     * @return 下载应答
     */
    protected ResponseEntity<FileSystemResource> renderFile(File file) {
        // The length is read from the file when the response is built, and FileSystemResource
        // opens the file later, while the body is written.
        return ResponseEntity.ok()
                .headers(attachmentHeaders(file.getName()))
                .contentLength(file.length())
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(new FileSystemResource(file));
    }

    /**
     * 向当前应答输出图片，内容类型按文件名扩展名确定；无内容时应答404
     *
     * @param bytes 图片内容
     * @param fileName 文件名
     */
    protected void renderImage(byte[] bytes, String fileName) {
        // Writes directly to the current servlet response rather than returning a body, so a
        // handler that calls this should itself return nothing.
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        if (bytes == null) {
            // A null image gives status 404 with an empty body.
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return;
        }
        // The MIME type comes from the file name's extension, e.g. photo.png gives image/png. An
        // empty name or an unknown extension falls back to application/octet-stream.
        String contentType = StrUtil.isEmpty(fileName) ? null : FileUtil.getMimeType(fileName);
        response.setContentType(contentType == null ? MediaType.APPLICATION_OCTET_STREAM_VALUE : contentType);
        response.setContentLength(bytes.length);
        try {
            OutputStream out = response.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // Wrapped as an unchecked exception so the method needs no throws clause.
            throw new BizException(e);
        }
    }

    /**
     * 业务异常
     */
    @ExceptionHandler(BizException.class)
    @ResponseBody
    public JsonResult handleBizException(BizException e) {
        return JsonResult.error(e.getMessage());
    }

    /**
     * 方法参数校验失败（类上@Validated，参数上@NotNull、@NotBlank等）
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseBody
    public JsonResult handleConstraintViolation(ConstraintViolationException e) {
        // Each violated constraint adds its message, and the messages are joined with commas, e.g.
        // two failures give "name is required,age must be positive". Their order follows the
        // iteration of the violation set.
        return JsonResult.error(e.getConstraintViolations().stream()
                .map(ConstraintViolation::getMessage)
                .collect(Collectors.joining(",")));
    }

    /**
     * 表单对象校验失败（参数上@Validated）
     */
    @ExceptionHandler({BindException.class, MethodArgumentNotValidException.class})
    @ResponseBody
    public JsonResult handleBindException(BindException e) {
        // Field errors and object errors are gathered alike, and their default messages are joined
        // with commas, one entry per failed constraint.
        return JsonResult.error(e.getBindingResult().getAllErrors().stream()
                .map(ObjectError::getDefaultMessage)
                .collect(Collectors.joining(",")));
    }

    private HttpHeaders attachmentHeaders(String fileName) {
        HttpHeaders headers = new HttpHeaders();
        // A filename given with a charset makes Spring add an encoded filename* parameter, so
        // names with non-ASCII characters such as Chinese survive the download.
        headers.setContentDisposition(ContentDisposition.builder("attachment")
                .filename(fileName, StandardCharsets.UTF_8)
                .build());
        return headers;
    }
}
