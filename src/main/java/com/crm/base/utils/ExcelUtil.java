package com.crm.base.utils;

import com.alibaba.excel.EasyExcel;
import com.crm.base.domain.exception.BusinessErrorException;

import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel 工具类，基于 EasyExcel 实现导入导出功能
 */
public class ExcelUtil {

    private ExcelUtil() {
        // 禁止实例化
    }

    /**
     * 将数据导出为 Excel 文件
     *
     * @param response  HTTP 响应对象
     * @param list      要导出的数据列表
     * @param sheetName 工作表名称
     * @param fileName  文件名（不带扩展名）
     * @param clazz     数据实体类的 Class 对象
     * @param <T>       数据类型
     */
    public static <T> void exportExcel(HttpServletResponse response, List<T> list,
                                       String sheetName, String fileName, Class<T> clazz) {
        // 处理空列表情况，避免空指针异常
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }

        try {
            // 设置响应头，指定内容类型为 Excel
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("utf-8");

            // 处理文件名编码，避免中文乱码
            String encodeFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8);
            response.setHeader("Content-Disposition", "attachment;filename=" + encodeFileName + ".xlsx");

            // 写入 Excel 数据
            EasyExcel.write(response.getOutputStream(), clazz)
                    .sheet(sheetName)
                    .doWrite(list);

        } catch (Exception e) {
            throw new BusinessErrorException("导出 Excel 失败: " + e.getMessage());
        }
    }

    /**
     * 从上传的文件中读取 Excel 数据
     *
     * @param file  上传的 Excel 文件
     * @param clazz 数据实体类的 Class 对象
     * @param <T>   数据类型
     * @return 读取到的数据列表
     */
    public static <T> List<T> readExcel(MultipartFile file, Class<T> clazz) {
        try {
            // 从 MultipartFile 获取输入流
            InputStream inputStream = file.getInputStream();
            return readExcel(inputStream, clazz);
        } catch (Exception e) {
            throw new RuntimeException("读取 Excel 失败", e);
        }
    }

    /**
     * 从输入流中读取 Excel 数据
     *
     * @param inputStream Excel 文件的输入流
     * @param clazz       数据实体类的 Class 对象
     * @param <T>         数据类型
     * @return 读取到的数据列表
     */
    public static <T> List<T> readExcel(InputStream inputStream, Class<T> clazz) {
        // 使用 EasyExcel 同步读取数据
        return EasyExcel.read(inputStream)
                .head(clazz)
                .sheet()
                .doReadSync();
    }
}
