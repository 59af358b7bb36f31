/*
 * Declares three lookups that each take the same GuidanceInfoDeptVo criteria object: two return
 * string lists, and one returns GuidanceInfoRespVo rows.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.pojo.vo.guidance.GuidanceInfoDeptVo;
import com.braralio.ai.pojo.vo.guidance.GuidanceInfoRespVo;

import java.util.List;

public interface GuidanceMapper {
    List<String> getBodyParts(GuidanceInfoDeptVo guidanceInfoDeptVo);
    List<String> getSymptoms(GuidanceInfoDeptVo guidanceInfoDeptVo);
    List<GuidanceInfoRespVo> getDept(GuidanceInfoDeptVo guidanceInfoDeptVo);
}
