/*
 * Turns exceptions thrown while a controller handles a request into Result bodies. Spring picks
 * the handler whose declared type is the closest match, so the Exception handler below only
 * receives what no narrower handler claims. Most handlers answer HTTP 200 and put the failure in
 * the Result code, so clients must inspect that code rather than the status. Only the fallback
 * (500), access denial (403) and unknown path (404) change the status. Project exceptions pass
 * their own code and message through, while framework exceptions map to fixed ResultCodeEnum
 * entries.
 */
package com.crm.base.advice;

import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.domain.exception.MissingParameterException;
import com.crm.base.domain.exception.PermissionErrorException;
import com.crm.base.domain.exception.ResourceNotExistException;
import com.crm.base.domain.result.Result;
import com.crm.base.domain.result.ResultCodeEnum;

import jakarta.validation.ConstraintViolationException;

import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

/**
 * 全局异常处理器
 * <p>
 * 参数校验失败 (MethodArgumentNotValidException / BindException / ConstraintViolationException) 统一返回 HTTP 200。
 * 其他业务/系统异常遵循相应 HTTP 语义:
 * NoResourceFoundException 返回 404, AccessDeniedException 返回 403。
 * </p>
 */
@Slf4j
@RestControllerAdvice
public class GlobalExceptionHandlerAdvice {

    /**
     * 兜底异常
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Result<Void> error(Exception e) {
        // Logged at error with the stack trace, while the client gets only the generic
        // internal-error code, so no exception detail is returned.
        log.error("全局异常捕获：", e);
        return Result.fail(ResultCodeEnum.INTERNAL_SYSTEM_ERROR);
    }

    /**
     * @Valid 校验失败 (含表单绑定)
     */
    @ExceptionHandler({MethodArgumentNotValidException.class, BindException.class})
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(BindException e) {
        // MethodArgumentNotValidException is a subclass of BindException, so one handler covers
        // both JSON bodies and form binding. Only field errors are joined. Object-level errors are
        // dropped, and if those are the only errors the message is empty. Example: errors on name
        // and phone give "name: must not be blank; phone: invalid format".
        String msg = e.getBindingResult().getFieldErrors().stream()
                .map(fe -> fe.getField() + ": " + fe.getDefaultMessage())
                .collect(Collectors.joining("; "));
        log.warn("参数校验失败：{}", msg);
        return Result.fail(ResultCodeEnum.MISSING_PARAMETER, msg);
    }

    /**
     * 方法参数级校验失败 (@Validated 在参数上)
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(ConstraintViolationException e) {
        // Property paths carry the method and parameter name, so a violation on pageSize of method
        // list reads "list.pageSize: must be at least 1". These are joined with "; " like the
        // field errors above.
        String msg = e.getConstraintViolations().stream()
                .map(v -> v.getPropertyPath() + ": " + v.getMessage())
                .collect(Collectors.joining("; "));
        log.warn("参数校验失败：{}", msg);
        return Result.fail(ResultCodeEnum.MISSING_PARAMETER, msg);
    }

    /**
     * 请求体无法解析 (JSON 格式错误)
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(HttpMessageNotReadableException e) {
        // Only the message is logged, not the stack, and the parser detail is not returned; the
        // client sees just INVALID_REQUEST_BODY.
        log.warn("请求体解析失败：{}", e.getMessage());
        return Result.fail(ResultCodeEnum.INVALID_REQUEST_BODY);
    }

    /**
     * 参数类型转换失败 (如 pageNum=abc)
     */
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(MethodArgumentTypeMismatchException e) {
        log.warn("参数类型不匹配：{}", e.getMessage());
        // Reuses MISSING_PARAMETER with its default message, so the reply does not name the
        // offending parameter; that detail appears only in the log.
        return Result.fail(ResultCodeEnum.MISSING_PARAMETER);
    }

    /**
     * 业务异常
     */
    @ExceptionHandler(BusinessErrorException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(BusinessErrorException e) {
        log.warn("业务异常：code={}, msg={}", e.getCode(), e.getMessage());
        // Code and message are forwarded unchanged, so whatever text the thrower supplies is shown
        // to the client.
        return Result.fail(e.getCode(), e.getMessage());
    }

    /**
     * 权限异常
     */
    @ExceptionHandler(PermissionErrorException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(PermissionErrorException e) {
        log.warn("权限异常：code={}, msg={}", e.getCode(), e.getMessage());
        return Result.fail(e.getCode(), e.getMessage());
    }

    /**
     * Spring Security 授权失败
     */
    @ExceptionHandler(AccessDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Result<Void> error(AccessDeniedException e) {
        log.warn("授权拒绝：{}", e.getMessage());
        // Only denials raised while the controller or method security runs reach this advice;
        // denials thrown inside the security filter chain are handled before it.
        return Result.fail(ResultCodeEnum.PERMISSION_DENIED);
    }

    /**
     * 缺少参数
     */
    @ExceptionHandler(MissingParameterException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(MissingParameterException e) {
        log.warn("缺少参数：code={}, msg={}", e.getCode(), e.getMessage());
        return Result.fail(e.getCode(), e.getMessage());
    }

    /**
     * 资源不存在 (业务级)
     */
    @ExceptionHandler(ResourceNotExistException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(ResourceNotExistException e) {
        log.warn("资源不存在：code={}, msg={}", e.getCode(), e.getMessage());
        return Result.fail(e.getCode(), e.getMessage());
    }

    /**
     * 接口路径不存在
     */
    @ExceptionHandler(NoResourceFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public Result<Void> error(NoResourceFoundException e) {
        // Not logged, unlike the other handlers. The requested path is echoed back in the message
        // with status 404.
        return Result.fail(ResultCodeEnum.RESOURCE_NOT_EXIST, "接口不存在：" + e.getResourcePath());
    }

    /**
     * 请求方式不支持
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(HttpRequestMethodNotSupportedException e) {
        log.warn("请求方式错误：{}", e.getMessage());
        return Result.fail(ResultCodeEnum.REQUEST_METHOD_NOT_SUPPORTED);
    }

    /**
     * 上传文件大小超限
     */
    @ExceptionHandler(MaxUploadSizeExceededException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(MaxUploadSizeExceededException e) {
        log.warn("上传文件超限：{}", e.getMessage());
        // Oversized uploads reuse MISSING_PARAMETER with a fixed message rather than a dedicated
        // code.
        return Result.fail(ResultCodeEnum.MISSING_PARAMETER, "上传文件大小超出限制");
    }

    /**
     * 请求 Content-Type 不支持 (如非 JSON)
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(HttpMediaTypeNotSupportedException e) {
        log.warn("不支持的 Content-Type：{}", e.getMessage());
        return Result.fail(ResultCodeEnum.MISSING_PARAMETER, "请求格式不支持，请使用 JSON");
    }

    /**
     * 缺少必要的请求参数
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseStatus(HttpStatus.OK)
    public Result<Void> error(MissingServletRequestParameterException e) {
        log.warn("缺少请求参数：{}", e.getParameterName());
        // For example, a missing pageNum yields "缺少必填参数：pageNum".
        return Result.fail(ResultCodeEnum.MISSING_PARAMETER, "缺少必填参数：" + e.getParameterName());
    }
}
