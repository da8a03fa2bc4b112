/*
 * Subclasses Spring's ResourceHttpRequestHandler without overriding anything, so it behaves the
 * same.
 */
package com.callevex.uframe.web.config.mvc.handler;

import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

public class UFrameResourceHttpRequestHandler extends ResourceHttpRequestHandler {
}
