/*
 * Decides which requests need a CSRF check. GET, HEAD, TRACE and OPTIONS never do, and other
 * methods do unless their URI is excluded.
 */
package com.callevex.uframe.web.config.mvc;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;

public class UFrameRequiresCsrfMatcher implements RequestMatcher {

    /** Allowed HTTP methods. */
    private final HashSet<String> allowedMethods =
            new HashSet<String>(Arrays.asList("GET", "HEAD", "TRACE", "OPTIONS"));

    private List<String> excludedURIs;

    public UFrameRequiresCsrfMatcher() {

    }

    public UFrameRequiresCsrfMatcher(List<String> excludedURIs) {
        this.excludedURIs = excludedURIs;
    }

    @Override
    public boolean matches(HttpServletRequest request) {
        if(allowedMethods.contains(request.getMethod())) {
            return false;
        }
        String reqURI = request.getRequestURI();

        if(CollUtil.isNotEmpty(excludedURIs)){
           return excludedURIs.stream().noneMatch(uri->{
                if(uri.contains("/*")) {
                    return reqURI.startsWith(uri.replace("/*", ""));
                }else{
                    return uri.equals(reqURI);
                }
            });
        }
        // With no exclusions, every request that is not a safe method needs CSRF.
        return true;
    }

    @Override
    public String toString() {
        return "CsrfNotRequired " + allowedMethods;
    }

    /**
     * Creates the list on first use, so exclusions can be added after the no-argument constructor.
     */
    public void addExcludedURI(String uri){
        if(null == excludedURIs){
            excludedURIs = new ArrayList<String>();
        }
        excludedURIs.add(uri);
    }
}
