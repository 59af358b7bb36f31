#!/usr/bin/env bash
# 停止 start.sh 启动的全部替身服务
cd "$(dirname "$0")"
[ -f logs/pids ] && xargs -r kill < logs/pids 2>/dev/null
rm -f logs/pids
