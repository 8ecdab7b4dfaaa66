/*
 * REST endpoints under /customers turn JSON or spreadsheet input into Customer entities for
 * CustomerService, and every answer except the export is wrapped in Result. DTOs and entities are
 * converted by copying same-named properties, and /batch and /import both feed toEntities into
 * batchUpsert. Reads go through CustomerMapper, so the caller's data scope decides which rows get,
 * page and export see.
 */
package com.crm.example;

import com.crm.base.domain.param.BaseParam;
import com.crm.base.domain.result.PageResult;
import com.crm.base.domain.result.Result;
import com.crm.base.utils.ExcelUtil;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 客户接口
 */
@RestController
@RequestMapping("/customers")
@RequiredArgsConstructor
public class CustomerController {

    private final CustomerService customerService;

    @PostMapping
    public Result<CustomerDTO> create(@Valid @RequestBody CustomerDTO dto) {
        // @Valid rejects a blank name before saving, and the returned DTO carries the new id.
        return Result.success(customerService.saveDTO(dto, Customer::new, CustomerDTO::new));
    }

    @PutMapping
    public Result<Boolean> update(@RequestBody CustomerDTO dto) {
        return Result.success(customerService.updateDTO(dto, Customer::new));
    }

    @GetMapping("/{id}")
    public Result<CustomerDTO> get(@PathVariable Long id) {
        // An id that is absent or outside the caller's scope throws, which the example test sees
        // as code 40401.
        return Result.success(customerService.getByIdOrThrow(id).toDTO(CustomerDTO::new));
    }

    @GetMapping
    public Result<PageResult<Customer>> page(BaseParam param) {
        return Result.success(customerService.pageResult(param));
    }

    @PostMapping("/batch")
    public Result<Integer> batch(@RequestBody List<CustomerDTO> dtos) {
        return Result.success(customerService.batchUpsert(toEntities(dtos)));
    }

    @GetMapping("/export")
    public void export(HttpServletResponse response) {
        // list() passes through the data-scope filter too, so the sheet holds only the customers
        // the caller may see.
        List<CustomerDTO> dtos = customerService.list().stream().map(c -> c.toDTO(CustomerDTO::new)).toList();
        ExcelUtil.exportExcel(response, dtos, "客户", "客户列表", CustomerDTO.class);
    }

    @PostMapping("/import")
    public Result<Integer> importExcel(@RequestParam("file") MultipartFile file) {
        return Result.success(customerService.batchUpsert(toEntities(ExcelUtil.readExcel(file, CustomerDTO.class))));
    }

    /**
     * Any id set on a DTO is copied into its entity as well.
     */
    private static List<Customer> toEntities(List<CustomerDTO> dtos) {
        return dtos.stream().map(dto -> dto.toEntity(Customer::new)).toList();
    }
}
