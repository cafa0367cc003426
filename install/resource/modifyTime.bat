@echo off
rem Sets the local time to %1 and the date to %2 (Windows)
time %1
date %2
