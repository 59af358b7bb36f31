#!/usr/bin/env bash
# 构建并在后台启动全部替身服务（外部服务在本机的替身），并说明各自监听的地址。
# 日志写在 stubs/logs/，OSS 替身的对象存放在 stubs/data/。停止：bash stubs/stop.sh
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B package
CP="target/stubs.jar:$(cat target/classpath.txt)"
mkdir -p logs data
: > logs/pids

start() {
    local name=$1 port=$2 what=$3
    nohup java -cp "$CP" "stubs.$name" "$port" > "logs/$name.log" 2>&1 &
    echo $! >> logs/pids
    echo "$what 替身 $name 监听 localhost:$port（日志 stubs/logs/$name.log）"
}

start CozeStub 18081 "Coze API"
start DashScopeStub 18082 "DashScope"
start BaichuanStub 18083 "Baichuan"
start OssStub 18084 "Aliyun OSS"
start WeComStub 18085 "WeCom API"
start NlsTokenStub 18086 "Aliyun NLS CreateToken"
start NlsGatewayStub 18087 "Aliyun NLS TTS 网关"
start ElasticsearchStub 19200 "Elasticsearch"

# 等待全部端口可连接
for port in 18081 18082 18083 18084 18085 18086 18087 19200; do
    for _ in $(seq 1 100); do
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
        sleep 0.2
    done
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null || { echo "端口 $port 未就绪" >&2; exit 1; }
done
echo "全部替身服务已就绪"
