/*
 * Starts the Spring Boot application by handing the command-line arguments to
 * SpringApplication.run.
 */
package com.callevex.uframe;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 应用入口，组件扫描覆盖com.callevex.uframe下的全部包
 */
@SpringBootApplication
public class UFrameApplication {

    public static void main(String[] args) {
        SpringApplication.run(UFrameApplication.class, args);
    }
}
